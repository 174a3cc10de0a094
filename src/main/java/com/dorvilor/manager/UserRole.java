/*
 * Holds a role type that is deserialized from the key "type" and can only be read through getType.
 */
package com.dorvilor.manager;

import com.dorvilor.serialization.SerializedName2;

public class UserRole {

    public final String getType () {
        return this.type;
    }

    @SerializedName2 ("type")
    private String type;

}
