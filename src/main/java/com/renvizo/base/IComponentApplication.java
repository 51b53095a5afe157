/*
 * ARouter provider contract for modules that initialise themselves with the Application and a
 * debug flag.
 */
package com.renvizo.base;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IComponentApplication extends IProvider {
    void init(Application application, boolean debug);
}
