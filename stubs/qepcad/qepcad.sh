#!/bin/sh
# Stand-in launcher for QEPCAD B (the program named by the config key "QEPCAD"), written for this
# project from its caller QEPCADBWrapper.executeQEPCAD, which starts the configured command without
# standard input after writing the QEPCAD input to the file named by the key "callQEPCAD".
# Usage: qepcad.sh <call file>  (dfinder.config passes the same path as callQEPCAD).
# Runs Debian's qepcad on that file, with a larger cell space than its default (the default is too
# small for about ten variables).
exec qepcad +N20000000 < "$1"
