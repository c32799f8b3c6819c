package com.qualerix.dcg.sprite.service;

interface IInstructService {
}
