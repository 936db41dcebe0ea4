#!/bin/sh
# Builds the suite, starts the portal's stand-in (stubs/PortalStub.java) on port 8765, and opens
# the suite in MicroEmulator's window on its 240x320 device. Closing the window stops both.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java stubs/PortalStub.java 8765 &
stub=$!
trap 'kill $stub' EXIT
java -cp "$(cat target/classpath.txt)" org.microemu.app.Main \
    --device org/microemu/device/large/device.xml target/tangram.jar
