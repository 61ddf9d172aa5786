/*
 * Plain data holder for a push's attached content: its type, value and caption.
 */
package com.sollario.infinitypro.component.location.models;

public class PS_PushContent {

    public String type;
    public String value;
    public String caption;
}
