package com.pelvador.jsonlib;

public final class R {
}
