/*
 * Groups four tone curves, one for luminance and one each for red, green and blue, and treats them
 * as a unit. isDefault, equals and clone each work through all four CurvesValue objects.
 */
package jp.co.cyberagent.android.gpuimage.property;

import java.io.Serializable;

public class CurvesToolValue implements Serializable, Cloneable {

    /**
     * Gson writes the CTV_ keys and also accepts the single-letter alternates when reading.
     */
    @com.google.gson.annotations.SerializedName(value = "CTV_0", alternate = {"a"})
    public CurvesValue luminanceCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_1", alternate = {"b"})
    public CurvesValue redCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_2", alternate = {"c"})
    public CurvesValue greenCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_3", alternate = {"d"})
    public CurvesValue blueCurve = new CurvesValue();

    public boolean isDefault() {
        return luminanceCurve.isDefault()
                && redCurve.isDefault()
                && greenCurve.isDefault()
                && blueCurve.isDefault();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when all four curves are equal within CurvesValue's tolerance; null or an
        // object of another type gives false.
        if (obj != null && obj instanceof CurvesToolValue) {
            return luminanceCurve.equals(((CurvesToolValue) obj).luminanceCurve)
                    && redCurve.equals(((CurvesToolValue) obj).redCurve)
                    && greenCurve.equals(((CurvesToolValue) obj).greenCurve)
                    && blueCurve.equals(((CurvesToolValue) obj).blueCurve);
        }
        return false;
    }

    @Override
    public String toString() {
        return "CurvesToolValue{" +
                "luminanceCurve=" + luminanceCurve +
                ", redCurve=" + redCurve +
                ", greenCurve=" + greenCurve +
                ", blueCurve=" + blueCurve +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so each curve is cloned in turn. Without that,
        // the copy and the original would share, and edit, the same curves.
        CurvesToolValue copy = (CurvesToolValue) super.clone();
        copy.redCurve = (CurvesValue) redCurve.clone();
        copy.greenCurve = (CurvesValue) greenCurve.clone();
        copy.blueCurve = (CurvesValue) blueCurve.clone();
        copy.luminanceCurve = (CurvesValue) luminanceCurve.clone();
        return copy;
    }
}
