/*
 * Sends one package to the server after getting a fresh token through a two-request exchange.
 * sendPackage calls getToken first, so every package costs three requests: a GET to /fsp/SG, a
 * POST to /ssp and a POST to /send. Any null response, a code other than 200 or a body that does
 * not parse ends the attempt with false or null.
 */
package ru.elrotia.secretar.secretaryguide.server;

import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Helper;
import ru.elrotia.secretar.secretaryguide.help_classes.RestWork;
import ru.elrotia.secretar.secretaryguide.server.dto.PreAuthDTO;
import ru.elrotia.secretar.secretaryguide.server.dto.RequestPackageDTO;

/**
 * Работа с отправкой данных на сервер
 */
public class SendWork {

    private RestWork _rest;

    public SendWork() {
        this._rest = new RestWork();
    }

    /**
     * Отправка пакета с данными на сервер с проверкой
     * @param dto пакет
     * @return true - отправлена, иначе false
     */
    public boolean sendPackage(RequestPackageDTO dto) {
        // Sets the token straight on the caller's dto, then posts it. True only when a response
        // comes back with Code equal to 200. A missing token or response gives false without
        // throwing.
        String tn = getToken();
        if (tn == null) return false;
        dto.setTn(tn);
        RestWork.Response r = _rest.post(Constants.SERVER_API_URL + "/send", dto);
        if (r == null) return false;
        return r.Code == 200;
    }

    /**
     * Получение токена
     * @return токен или null в случае ошибки
     */
    private String getToken() {
        // Bounds passed to Helper.rnd for the three client values drawn below.
        int min = 111;
        int max = 999;

        //message first.................................................................................
        RestWork.Response r = _rest.get(Constants.SERVER_API_URL + "/fsp/SG");
        if (r == null) return null;
        if (r.Code != 200) return null;
        PreAuthDTO dto1 = Helper.convertJSONtoObj(r.Body, PreAuthDTO.class, false);
        if (dto1 == null) return null;

        //scv convert...................................................................................
        Integer[] Ccv = new Integer[]{0, 0, 0, 0};
        Ccv[0] = Helper.rnd(min, max);
        Ccv[1] = Helper.rnd(min, max);
        if (dto1.Scv == null) return null;
        if (dto1.Scv.length != 4) return null;
        // Integer arithmetic with truncating division. With Scv = {5, 2, 3, 4}, Ccv[0] = 200 and
        // Ccv[1] = 300: 2·3·4·300 = 7200, then 5 + 200 + 7200 = 7405, and 7405 / 200 = 37. The Scv
        // checks just above make sure all four elements are there before indexing.
        Ccv[2] = (dto1.Scv[0] + Ccv[0] + (dto1.Scv[1] * dto1.Scv[2] * dto1.Scv[3] * Ccv[1])) / Ccv[0];
        Ccv[3] = Helper.rnd(min, max);
        // The same object, now with Ccv filled in, is posted back in the second request. The token
        // is read from the Tn field of that reply.
        dto1.Ccv = Ccv;

        //message second................................................................................
        r = _rest.post(Constants.SERVER_API_URL + "/ssp", dto1);
        if (r == null) return null;
        if (r.Code != 200) return null;
        PreAuthDTO dto2 = Helper.convertJSONtoObj(r.Body, PreAuthDTO.class, false);
        if (dto2 == null) return null;

        //Result........................................................................................
        return dto2.Tn;
    }
}
