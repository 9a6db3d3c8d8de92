package com.sec.adl.secburninprofiler.camera;
