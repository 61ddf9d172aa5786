/*
 * Declares mapping an original text to its translated string.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

public interface ITranslationHelper
{
    String getTranslatedString(String originalText);
}
