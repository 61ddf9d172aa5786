/*
 * A table-style section screen that differs from its parent only in supplying the description
 * variant of the table adapter.
 */
package com.sollario.infinitypro.fragment.content.section.phone.table;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table_Descriptions;

public class Fragment_Section_Table_Descriptions extends Fragment_Section_Table {

	@Override
	protected Adapter_SectionContent_Table getArticlesAdapter() {
		return new Adapter_SectionContent_Table_Descriptions(application);
	}

}
