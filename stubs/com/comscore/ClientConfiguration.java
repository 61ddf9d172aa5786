// Stand-in for the comScore Analytics SDK (com.comscore): the base of a client configuration.
package com.comscore;

public class ClientConfiguration {
    ClientConfiguration() {}
}
