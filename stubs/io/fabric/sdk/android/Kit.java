// Stand-in for a Fabric kit (see Fabric): what Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
