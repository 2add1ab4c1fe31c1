/*
 * Public-field holder describing one firmware package and its release note.
 */
package com.valvivia.gota;

import java.io.File;

public class FirmwareInfo 
{
    public String mode;
    public String packageSize;
    public String targetVer;
    public File pkgPath;
    public String releaseNote;
}
