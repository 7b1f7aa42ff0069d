/*
 * Plain data holder for a user's id, name and nested address; the fields are public and stay null
 * after the no-argument constructor.
 */
package com.veltanex.utils.cmutils.pojo;

/**
 * POJO holding a user's id, name and address.
 *
 */
public class UsersPojo {

    public Integer id;

    public String name;

    public UserAddPojo address;
    
    

    public UsersPojo() {
        super();
    }

    public UsersPojo(Integer id, String name, UserAddPojo address) {
        super();
        this.id = id;
        this.name = name;
        this.address = address;
    }

    @Override
    public String toString() {
        // The address part comes from the address object's own toString, or prints "null" when no
        // address is set.
        return "UsersPojo [id=" + id + ", name=" + name + ", address=" + address + "]";
    }

}
