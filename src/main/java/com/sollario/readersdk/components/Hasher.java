/*
 * Delegates string hashing to StaticUtils.makeMd5 behind an instance method.
 */
package com.sollario.readersdk.components;

import com.sollario.readersdk.utils.StaticUtils;

public class Hasher
{
    public String hash(String data)
    {
        return StaticUtils.makeMd5(data);
    }
}
