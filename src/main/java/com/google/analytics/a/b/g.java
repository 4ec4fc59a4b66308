/*
 * A mutable record of public fields (strings, a float, a boolean, an int and arrays of several
 * element types) that is compared and hashed by content. The constructor sets every array field to
 * a static constant of another class, while the other fields keep their declared starting values.
 * equals and hashCode visit the same fields in the same order, ending with s.
 */
package com.google.analytics.a.b;

import java.util.Arrays;

public final class g extends com.google.tagmanager.a.a.a {

    public String j = "";
    public String k = "";
    public String l = "0";
    public String m = "";
    public com.google.analytics.b.a.a.b n = null;
    public float o = 0.0f;
    public boolean p = false;
    public String[] b_3;
    public String[] c_3;
    public String[] q;
    public com.google.analytics.b.a.a.b[] d_3;
    public f[] e;
    public c[] f_3;
    public c[] g;
    public c[] h_2;
    public h[] i;
    public int r = 0;
    /**
     * One zero-length g[] held statically, so every use of it refers to the same instance.
     */
    public static final g[] a = new g[0];

    /**
     * Only the array fields are assigned here, so new instances share those constant array objects
     * until a field is reassigned.
     */
    public g() {
        b_3 = com.google.tagmanager.a.a.d.j;
        c_3 = com.google.tagmanager.a.a.d.j;
        d_3 = com.google.analytics.b.a.a.b.a;
        e = f.a;
        f_3 = c.a;
        g = c.a;
        h_2 = c.a;
        i = h.a;
        q = com.google.tagmanager.a.a.d.j;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean flag = true;
        if (obj != this) {
            if (!(obj instanceof g)) {
                flag = false;
            } else {
                g other = (g) obj;
                // Arrays.equals compares arrays element by element: two nulls match, but null
                // never matches an empty array. j through n and s match when both are null or
                // equals holds.
                if (!Arrays.equals(b_3, other.b_3) || !Arrays.equals(c_3, other.c_3) || !Arrays.equals(d_3, other.d_3) || !Arrays.equals(e, other.e) || !Arrays.equals(f_3, other.f_3) || !Arrays.equals(g, other.g) || !Arrays.equals(h_2, other.h_2) || !Arrays.equals(i, other.i) || (j == null ? other.j != null : !j.equals(other.j)) || (k == null ? other.k != null : !k.equals(other.k)) || (l == null ? other.l != null : !l.equals(other.l)) || (m == null ? other.m != null : !m.equals(other.m)) || (n == null ? other.n != null : !n.equals(other.n)) || o != other.o || p != other.p || !Arrays.equals(q, other.q) || r != other.r || (s == null ? other.s != null : !s.equals(other.s))) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        int zero = 0;
        int i1;
        // A null b_3 yields 0x20f (527 = 17 * 31), while an empty one leaves the seed 17. Each
        // element folds in as running * 31 + its hash, e.g. {"x"} gives 527 + 120 = 647.
        if (b_3 == null) {
            i1 = 0x20f;
        } else {
            i1 = 17;
            for (int i2 = 0; i2 < b_3.length; i2++)
                i1 = ((b_3[i2] == null ? 0 : b_3[i2].hashCode()) + i1 * 31);

        }
        // For this and each later array, null multiplies by 31 and an empty array changes nothing.
        // Elements extend the same running value, with no separator between arrays.
        if (c_3 == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < c_3.length; i2++)
                i1 = ((c_3[i2] == null ? 0 : c_3[i2].hashCode()) + i1 * 31);

        }
        if (d_3 == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < d_3.length; i2++)
                i1 = ((d_3[i2] == null ? 0 : d_3[i2].hashCode()) + i1 * 31);

        }
        if (e == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < e.length; i2++)
                i1 = ((e[i2] == null ? 0 : e[i2].hashCode()) + i1 * 31);

        }
        if (f_3 == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < f_3.length; i2++)
                i1 = ((f_3[i2] == null ? 0 : f_3[i2].hashCode()) + i1 * 31);

        }
        if (g == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < g.length; i2++)
                i1 = ((g[i2] == null ? 0 : g[i2].hashCode()) + i1 * 31);

        }
        if (h_2 == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < h_2.length; i2++)
                i1 = ((h_2[i2] == null ? 0 : h_2[i2].hashCode()) + i1 * 31);

        }
        if (this.i == null) {
            i1 *= 31;
        } else {
            for (int i2 = 0; i2 < this.i.length; i2++)
                i1 = ((this.i[i2] == null ? 0 : this.i[i2].hashCode()) + i1 * 31);

        }
        int i2 = i1 * 31;
        int i3 = ((j == null ? 0 : j.hashCode()) + i2) * 31;
        int i4 = ((k == null ? 0 : k.hashCode()) + i3) * 31;
        int i5 = ((l == null ? 0 : l.hashCode()) + i4) * 31;
        int i6 = ((m == null ? 0 : m.hashCode()) + i5) * 31;
        // Float.floatToIntBits makes o's contribution depend on its exact bit pattern.
        int i7 = (((n == null ? 0 : n.hashCode()) + i6) * 31 + Float.floatToIntBits(o)) * 31;
        int i8 = (p ? 1 : 2) + i7;
        if (q == null) {
            i8 *= 31;
        } else {
            for (int i9 = 0; i9 < q.length; i9++)
                i8 = ((q[i9] == null ? 0 : q[i9].hashCode()) + i8 * 31);

        }
        return (i8 * 31 + r) * 31 + (s != null ? s.hashCode() : zero);
    }
}
