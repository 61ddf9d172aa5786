/*
 * Gives the base fragment the empty-section layout resource and adds no other behaviour.
 */
package com.sollario.infinitypro.fragment.content.section.phone.card;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.Fragment_Basic;

public class Fragment_SectionEmpty extends Fragment_Basic {

	@Override
	protected int getLayout() {
		return R.layout.fragment_section_empty;
	}
	
}
