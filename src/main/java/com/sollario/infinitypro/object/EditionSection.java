/*
 * Pairs a section title with its page number, which is kept as a string.
 */
package com.sollario.infinitypro.object;

public class EditionSection
{
  public String title;
  public String pageNumber;
}
