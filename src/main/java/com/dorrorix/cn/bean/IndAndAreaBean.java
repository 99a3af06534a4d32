package com.dorrorix.cn.bean;

/**
 * An industry (type 1) or a street (type 2) of the registration lists.
 */
public class IndAndAreaBean {

    private String id;
    private String name;
    private String input_time;
    private String type;

    public IndAndAreaBean(String id, String name, String input_time, String type) {
        this.id = id;
        this.name = name;
        this.input_time = input_time;
        this.type = type;
    }

    /**
     * Only the name has a getter, and it is what the lists show. The other fields are kept as
     * given.
     */
    public String getName() {
        return name;
    }
}
