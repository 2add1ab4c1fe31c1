package com.valvivia.gota;

/**
 * Values of the serviceType passed to RockService.start.
 */
public interface IRockServiceType
{
    public static final int SERVICE_TYPE_TV = 0;
    public static final int SERVICE_TYPE_IOT = 1;
    public static final int SERVICE_TYPE_ROCK = 2;
}
