/*
 * Adds nothing, so it behaves exactly like the panel standard page.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.panel;

public class Fragment_Panel_SectionFrontPage extends Fragment_Panel_StandardPage {
}
