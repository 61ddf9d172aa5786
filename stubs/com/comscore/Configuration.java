// Stand-in for the comScore Analytics SDK (com.comscore): the clients that the tracked events go to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    final List<ClientConfiguration> mClients = new ArrayList<ClientConfiguration>();

    Configuration() {}

    public void addClient(ClientConfiguration client) {
        mClients.add(client);
    }
}
