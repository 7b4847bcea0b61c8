// Stand-in for io.fabric.sdk:fabric (not served here): the kit type passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit { }
