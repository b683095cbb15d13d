package com.elvovia.ad.internal.context;

public final class AdContext2 {
}
