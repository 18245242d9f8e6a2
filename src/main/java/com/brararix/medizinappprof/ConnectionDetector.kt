/*
 * Declares a class with no members, constructor parameters or behaviour.
 */
package com.brararix.medizinappprof

class ConnectionDetector
