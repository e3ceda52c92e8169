/*
 * Wraps one reflected field together with its name, the simple name of its type with the first
 * letter upper-cased, and a caller-supplied cName.
 */
package com.pelvador.json.type;

import java.lang.reflect.Field;

public class MyTpye {
    public String type;
    public Field field;
    public String fieldName;
    private String cName;

    public MyTpye(Field field,String cName) {
        this.cName=cName;
        this.field = field;
        type = field.getType().getSimpleName();
        // Only the first character is upper-cased, so int gives "Int", boolean[] gives
        // "Boolean[]", and String stays "String".
        type = (type.charAt(0) + "").toUpperCase() + type.substring(1, type.length());
        fieldName = field.getName();
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }
}
