-- The product's baseline policies that the terminal's route from the start reads (login -> LOGIN_WORK_INFO ->
-- INIT_POLICIES -> menu / LOOK_WORK), for every warehouse (wh_id_tmpl '----'); a warehouse's own row overrides one.
-- Loaded at each start after schema.sql; a row that is there already is kept as it is. Each value is the one the
-- reading code takes when the row is missing.
-- INIT_POLICIES reads this row's value without a fallback (N: no assignment filters before LOOK_WORK)
insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) select 'RDTALLOPR', 'MISCELLANEOUS', 'ASSIGNMENT-FILTERS-ENABLED', '----', 0, 0 from dual where not exists (select 1 from poldat where polcod = 'RDTALLOPR' and polvar = 'MISCELLANEOUS' and polval = 'ASSIGNMENT-FILTERS-ENABLED' and wh_id_tmpl = '----');
-- LOOK_WORK's search for work: seconds between looks (INIT_POLICIES.looptimer, 5) and looks before it gives up (worktimer, 60)
insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) select 'RDTALLOPR', 'MISCELLANEOUS', 'RF-LOOP-TIMER-LENGTH-IN-SECONDS', '----', 0, 5 from dual where not exists (select 1 from poldat where polcod = 'RDTALLOPR' and polvar = 'MISCELLANEOUS' and polval = 'RF-LOOP-TIMER-LENGTH-IN-SECONDS' and wh_id_tmpl = '----');
insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtnum1) select 'RDTALLOPR', 'MISCELLANEOUS', 'RF-LOOK-WORK-TIMEOUT', '----', 0, 60 from dual where not exists (select 1 from poldat where polcod = 'RDTALLOPR' and polvar = 'MISCELLANEOUS' and polval = 'RF-LOOK-WORK-TIMEOUT' and wh_id_tmpl = '----');
