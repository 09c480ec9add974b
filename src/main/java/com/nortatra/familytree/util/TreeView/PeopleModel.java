/*
 * Holds the data of one person card as public fields set once by the constructor. The comment on
 * the class reads state as the generation of the person relative to the user.
 */
package com.nortatra.familytree.util.TreeView;

/**
 * One person card of HomeTree; state is the generation (0 self, 1 parents, 2 peers, 3 children ...)
 */
public class PeopleModel {

    public int state;
    public String uid;
    public String user_login;
    public String avatar;
    public String identity;
    public String type;
    public String id;
    public String inherit_type;

    /**
     * Arguments are stored in the same order as they are declared, with no checks, so any of the
     * strings may be null.
     */
    public PeopleModel(int state, String uid, String user_login, String avatar, String identity,
                       String type, String id, String inherit_type) {
        this.state = state;
        this.uid = uid;
        this.user_login = user_login;
        this.avatar = avatar;
        this.identity = identity;
        this.type = type;
        this.id = id;
        this.inherit_type = inherit_type;
    }
}
