// Stand-in for Fabric (io.fabric.sdk.android, served only from Fabric's own repository).
// with() keeps the kits it is handed and marks Fabric started; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    final Kit[] kits;

    Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
