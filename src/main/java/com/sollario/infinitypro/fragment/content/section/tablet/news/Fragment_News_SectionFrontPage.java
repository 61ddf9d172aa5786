/*
 * Adds nothing, so it behaves exactly like the news standard page.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.news;

public class Fragment_News_SectionFrontPage extends Fragment_News_StandardPage {

}
