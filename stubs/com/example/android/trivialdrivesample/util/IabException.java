// Stand-in for the Play billing helper of Google's TrivialDrive sample (com.example.android.trivialdrivesample.util): a failed billing call.
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {
}
