package com.evvalor.androideye.binding;

/**
 * The ids of the bound variables, as AppDataBinderMapper names them (0 is every variable).
 */
final class BindingIds {
    static final int _all = 0;
    static final int locker = 1;
    static final int member = 2;

    private BindingIds() {
    }
}
