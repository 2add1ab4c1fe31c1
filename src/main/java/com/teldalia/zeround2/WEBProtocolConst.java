/*
 * String codes for unit systems and gender, the counterparts of the integer codes in
 * BTProtocolConst. Gender here adds NOTTOSAY and OTHER, which have no integer code there.
 */
package com.teldalia.zeround2;

public final class WEBProtocolConst {

    public static final class UNIT {
        public static final String METRIC = "METRIC";
        public static final String IMPERIAL = "IMPERIAL";
    }
    public static final class GENDER {
        public static final String MALE = "MALE";
        public static final String FEMALE = "FEMALE";
        public static final String NOTTOSAY = "NOTTOSAY";
        public static final String OTHER = "OTHER";
    }

}
