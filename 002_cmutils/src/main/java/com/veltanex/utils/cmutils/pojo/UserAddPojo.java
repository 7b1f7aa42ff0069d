package com.veltanex.utils.cmutils.pojo;

/**
 * Inner POJO holding the address data of a user
 *
 */
public class UserAddPojo {

    /**
     * Package-private with no accessors, so only code in this package reads these fields.
     */
    String street;

    String suite;

    public UserAddPojo() {
    }

    public UserAddPojo(String street, String suite) {
        this.street = street;
        this.suite = suite;
    }

    @Override
    public String toString() {
        return "UserAddPojo [street=" + street + ", suite=" + suite + "]";
    }
}
