package com.selnenia.oma.common;

public class OMAClassLoader extends ClassLoader
{
    // always delegates to the system class loader
    @Override
    public synchronized Class<?> loadClass(String className, boolean resolveIt)
     throws ClassNotFoundException {

       return super.findSystemClass(className);
    }
}
