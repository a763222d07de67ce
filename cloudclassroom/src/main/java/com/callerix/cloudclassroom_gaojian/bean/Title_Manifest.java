package com.callerix.cloudclassroom_gaojian.bean;

/** A title of imsmanifest.xml. */
public class Title_Manifest {
}
