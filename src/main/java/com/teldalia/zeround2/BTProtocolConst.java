/*
 * Integer codes for unit systems and gender: metric and male are 0, imperial and female are 1. The
 * string counterparts are in WEBProtocolConst.
 */
package com.teldalia.zeround2;

public final class BTProtocolConst {

    public static final class Unit {
        public static final int METRIC = 0;
        public static final int IMPERIAL = 1;
    }

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }
}
