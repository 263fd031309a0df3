/*
 * Holds two per-user integers, favoriteRewardId and transferredToServer, both 0 when the JSON
 * lacks them; Jackson fills them through the setters and skips unknown keys.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YUserVars implements Serializable {
    /**
     * The default is 0, unlike the -1 used for unset ids in the other classes.
     */
    private int favoriteRewardId = 0;
    private int transferredToServer = 0;

    public YUserVars() {
    }

    public int getFavoriteRewardId() {
        return favoriteRewardId;
    }

    public void setFavoriteRewardId(int favoriteRewardId) {
        this.favoriteRewardId = favoriteRewardId;
    }

    public int getTransferredToServer() {
        return transferredToServer;
    }

    public void setTransferredToServer(int transferredToServer) {
        this.transferredToServer = transferredToServer;
    }
}
