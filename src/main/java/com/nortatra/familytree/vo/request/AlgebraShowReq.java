/*
 * Holds two string values, gid and grid, behind plain getters and setters on top of ReqBean;
 * neither value is checked or defaulted, so an unset one reads as null.
 */
package com.nortatra.familytree.vo.request;

import com.nortatra.familytree.okhttp.https.bean.ReqBean;

public class AlgebraShowReq extends ReqBean {
    private String gid;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    private String grid;
}
