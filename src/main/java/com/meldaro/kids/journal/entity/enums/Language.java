/*
 * Matched by name against a textAndSound lang attribute; PageTextAndSound falls back to RU when
 * lang is absent.
 */
package com.meldaro.kids.journal.entity.enums;

/**
 * Language of a page text and its sound.
 */
public enum Language {
	RU, EN
}
