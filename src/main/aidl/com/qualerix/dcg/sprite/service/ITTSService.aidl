package com.qualerix.dcg.sprite.service;

interface ITTSService {
}
