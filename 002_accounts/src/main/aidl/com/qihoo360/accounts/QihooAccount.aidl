package com.qihoo360.accounts;

parcelable QihooAccount;
