// Stand-in for Fabric (io.fabric.sdk.android, served only from Fabric's own repository): a module Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
