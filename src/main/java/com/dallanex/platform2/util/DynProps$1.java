package com.dallanex.platform2.util;

class DynProps$1 {}
