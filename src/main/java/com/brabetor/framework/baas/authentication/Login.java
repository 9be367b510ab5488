/*
 * Immutable result of a successful login: the B_ONE user-module row, the user row, its entity row
 * and the session ticket, assembled by AuthenticateManagerUtils.getTechUserModule.
 */
package com.brabetor.framework.baas.authentication;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.framework.baas.AuthenticationTicket;

public class Login {
    private final ManagedObject techUserModule;
    private final ManagedObject techUserMo;
    private final ManagedObject techEntityMo;
    private final AuthenticationTicket ticket;

    public Login(ManagedObject techUserModule, ManagedObject techUserMo, ManagedObject techEntityMo, AuthenticationTicket ticket) {
        this.techUserModule = techUserModule;
        this.techUserMo = techUserMo;
        this.techEntityMo = techEntityMo;
        this.ticket = ticket;
    }

    public ManagedObject getTechUserMo() {
        return this.techUserMo;
    }

    public ManagedObject getTechEntityMo() {
        return this.techEntityMo;
    }

    public ManagedObject getTechUserModule() {
        return this.techUserModule;
    }

    public AuthenticationTicket getTicket() {
        return ticket;
    }
}
