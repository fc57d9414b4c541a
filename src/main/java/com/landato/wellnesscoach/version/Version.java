/*
 * Wraps a Maven artifact version, keeping the raw string for get() and building bumped versions.
 */
package com.landato.wellnesscoach.version;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class Version extends DefaultArtifactVersion {

    private String m_version;

    public Version(String v) {

        super(v);
        m_version = v;
    }

    public final String get() {

        return m_version;
    }

    public Version incrementMajor() {

        // Example: 2.5.3 → 3.0.0.
        return new Version(getMajorVersion() + 1 + ".0.0");
    }

    public Version incrementMinor() {

        // Example: 2.5.3 → 2.6.0.
        return new Version(getMajorVersion() + "." + (getMinorVersion() + 1) + ".0");
    }
}
