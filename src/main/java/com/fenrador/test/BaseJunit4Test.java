package com.fenrador.test;

public class BaseJunit4Test {

}
