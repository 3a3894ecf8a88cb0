/*
 * Plain mutable holder with one getter and one setter for each of its four fields, one of which is
 * a list of PrdInfo entries; it runs no checks and shares no state outside these fields.
 */
package com.dorvovio.jjanguplusg.spread;

import java.util.List;

public class GameInfos {
    private int ret;
    private int times;
    private long ctm;
    /**
     * Null until setPrdInfos is called; the setter stores the list it is given and the getter
     * returns that same list.
     */
    private List<PrdInfo> prdInfos;
    public int getRet() {
        return ret;
    }
    public void setRet(int ret) {
        this.ret = ret;
    }
    public int getTimes() {
        return times;
    }
    public void setTimes(int times) {
        this.times = times;
    }
    public long getCtm() {
        return ctm;
    }
    public void setCtm(long ctm) {
        this.ctm = ctm;
    }
    public List<PrdInfo> getPrdInfos() {
        return prdInfos;
    }
    public void setPrdInfos(List<PrdInfo> prdInfos) {
        this.prdInfos = prdInfos;
    }


}
