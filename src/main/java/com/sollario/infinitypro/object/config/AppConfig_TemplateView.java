/*
 * Has no fields or methods; it serves as the element type of AppConfig_Template.mViews.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_TemplateView {
}
