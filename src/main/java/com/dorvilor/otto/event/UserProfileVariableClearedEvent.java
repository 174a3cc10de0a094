package com.dorvilor.otto.event;

/**
 * a variable is cleared in the user profile
 * 
 *
 */
public class UserProfileVariableClearedEvent {

    private String clearedVariable;

    /**
     * Holds the name of the one variable that was cleared.
     */
    public UserProfileVariableClearedEvent(String clearedVariable) {
        this.clearedVariable = clearedVariable;
    }

    public String getClearedVariable() {
        return clearedVariable;
    }

}
