package com.ibm.team.filesystem.cli.core.internal;
