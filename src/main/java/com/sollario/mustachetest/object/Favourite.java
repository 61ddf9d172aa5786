/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.sollario.mustachetest.object;

public class Favourite
{
}
