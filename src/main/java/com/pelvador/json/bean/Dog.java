/*
 * Holds a name and an age, both as strings, with no accessors or other behaviour.
 */
package com.pelvador.json.bean;

public class Dog {
    private String name;
    private String age;
}
