/*
 * Runs ParseJsonApi.outJsonClassCode on the ResponseAttributes bean class, then prints the List
 * class object.
 */
package com.pelvador.json;

import com.pelvador.json.bean.ResponseAttributes;

import java.util.List;

public class Test {

    public static void main(String[] args) {

        ParseJsonApi.outJsonClassCode(ResponseAttributes.class);
        System.out.println(List.class);

    }

}
