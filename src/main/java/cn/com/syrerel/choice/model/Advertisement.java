/*
 * Groups one list and three single entries under one Serializable object; each member is set and
 * returned as given and is null until set. Serializing it also needs every referenced object to be
 * serializable, which the four entity classes declare and the chosen List implementation must also
 * satisfy.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;
import java.util.List;

public class Advertisement implements Serializable {
    private List<GrzxtjEntity> grzxtj;
    private MainadEntity mainad;
    private Mrpt1Entity mrpt1;
    private Twlb1Entity twlb1;

    public void setMainad(MainadEntity mainad) {
        this.mainad = mainad;
    }

    public void setGrzxtj(List<GrzxtjEntity> grzxtj) {
        this.grzxtj = grzxtj;
    }

    public void setTwlb1(Twlb1Entity twlb1) {
        this.twlb1 = twlb1;
    }

    public void setMrpt1(Mrpt1Entity mrpt1) {
        this.mrpt1 = mrpt1;
    }

    public Twlb1Entity getTwlb1() {
        return twlb1;
    }

    public Mrpt1Entity getMrpt1() {
        return mrpt1;
    }

    public MainadEntity getMainad() {
        return mainad;
    }

    public List<GrzxtjEntity> getGrzxtj() {
        return grzxtj;
    }
}
