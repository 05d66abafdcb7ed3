/*
 * Describes one installed service by its package name, its declared service and required versions,
 * and three timestamps. Equality and hashing use only the package name, so two descriptions of the
 * same package with different versions or times are equal.
 */
package com.qihoo360.accounts.sso.cli.impl;

public class QihooServiceDescription {

    public final String packageName;
    
    public final int svcVersion;
    public final int requiredVersion;    
    public final long firstInstallTime;
    public final long firstModifyTime;
    public final long firstCreateTime;
    /**
     * The only non-final field; the constructor does not set it, so it starts at 0.
     */
    public int mPermissions;
    
    public QihooServiceDescription(String packageName, int svcVer, int requiredVer, long firstInstallTime, long firstModifyTime, long firstCreateTime) {
        // Enforced here because hashCode, equals and toString use packageName without a null
        // check.
        if (packageName == null) throw new IllegalArgumentException("packageName cannot be null");

        this.packageName = packageName;
        this.svcVersion = svcVer;
        this.requiredVersion = requiredVer;
        this.firstInstallTime = firstInstallTime;
        this.firstModifyTime = firstModifyTime;
        this.firstCreateTime = firstCreateTime;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof QihooServiceDescription)) {
            return false;
        }
        
        QihooServiceDescription other = (QihooServiceDescription) o;
        
        return packageName.equals(other.packageName);
    }
    
    @Override public String toString() {
    	return "Desc {packageName=" + packageName + ", ver=" 
    			+ svcVersion + ", required=" + requiredVersion + ", install=" + firstInstallTime 
    			+ ", modify=" + firstModifyTime + ", created=" + firstCreateTime + "}";
    }
}
