// Stand-in for Fabric, which cannot be had here: a kit that Fabric could start.
package io.fabric.sdk.android;

public abstract class Kit {
}
