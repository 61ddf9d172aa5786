/*
 * Adds nothing, so it behaves exactly like the magazine standard page.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.magazine;

public class Fragment_Magazine_SectionFrontPage extends Fragment_Magazine_StandardPage {

}
