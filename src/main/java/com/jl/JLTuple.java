/*
 * Provides immutable, untyped holders for reflection results. Tuple4 extends Tuple3, so code
 * reading name, value and type through getV1 to getV3 can take either kind.
 */
package com.jl;

public class JLTuple {

    public static class Tuple3<V1, V2, V3> {

        private final V1 v1;
        private final V2 v2;
        private final V3 v3;

        public Tuple3(V1 v1, V2 v2, V3 v3) {
            this.v1 = v1;
            this.v2 = v2;
            this.v3 = v3;
        }

        public V1 getV1() {
            return this.v1;
        }

        public V2 getV2() {
            return this.v2;
        }

        public V3 getV3() {
            return this.v3;
        }
    }

    public static class Tuple4<V1, V2, V3, V4> extends Tuple3<V1, V2, V3> {

        private final V4 v4;

        public Tuple4(V1 v1, V2 v2, V3 v3, V4 v4) {
            super(v1, v2, v3);
            this.v4 = v4;
        }

        public V4 getV4() {
            return this.v4;
        }
    }
}
